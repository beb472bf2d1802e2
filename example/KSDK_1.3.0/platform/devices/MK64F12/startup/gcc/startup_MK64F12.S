/* Sample GNU start-up code of the example SDK */
    .syntax unified
    .globl Reset_Handler
Reset_Handler:
    bl SystemInit
