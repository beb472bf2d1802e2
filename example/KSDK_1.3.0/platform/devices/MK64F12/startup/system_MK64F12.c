/* Sample system file of the example SDK */
void SystemInit(void) {
}
