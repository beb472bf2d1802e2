; Sample IAR start-up code of the example SDK
        PUBLIC  Reset_Handler
Reset_Handler
        BL      SystemInit
        END
