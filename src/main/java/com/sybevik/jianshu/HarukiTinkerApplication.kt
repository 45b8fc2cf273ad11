/*
 * Declares an empty class with no members, constructor parameters or superclass.
 */
package com.sybevik.jianshu

class HarukiTinkerApplication
