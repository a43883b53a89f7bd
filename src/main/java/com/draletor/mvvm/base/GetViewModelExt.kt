package com.draletor.mvvm.base

import java.lang.reflect.ParameterizedType

/** The first type argument of the nearest generic superclass of [obj] (the view model class). */
@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM {
    var type = obj.javaClass.genericSuperclass
    var clazz: Class<*> = obj.javaClass
    while (type !is ParameterizedType) {
        clazz = clazz.superclass
        type = clazz.genericSuperclass
    }
    return type.actualTypeArguments[0] as VM
}
