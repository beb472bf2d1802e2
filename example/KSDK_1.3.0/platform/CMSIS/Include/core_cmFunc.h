/* Sample CMSIS header of the example SDK */
#ifndef CORE_CMFUNC_H
#define CORE_CMFUNC_H
#endif
