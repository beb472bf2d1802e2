/* Sample GNU linker file of the example SDK */
MEMORY
{
  m_text (RX) : ORIGIN = 0x00000410, LENGTH = 0x000FFBF0
  m_data (RW) : ORIGIN = 0x1FFF0000, LENGTH = 0x00010000
}
