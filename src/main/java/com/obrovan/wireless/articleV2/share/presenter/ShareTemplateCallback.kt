/*
 * Empty marker type; the presenter stores one but invokes nothing on it.
 */
package com.obrovan.wireless.articleV2.share.presenter

interface ShareTemplateCallback
