/* Sample CMSIS header of the example SDK */
#ifndef CORE_CM4_H
#define CORE_CM4_H
#define __CM4_REV 0x0001U
#endif
