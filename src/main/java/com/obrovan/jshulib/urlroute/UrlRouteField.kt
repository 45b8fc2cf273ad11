package com.obrovan.jshulib.urlroute

/**
 * 跳转路由中属性的注解，描述规则，通过该规则查找对应的模块model
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class UrlRouteField
