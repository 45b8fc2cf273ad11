/*
 * Empty generic marker interface whose type parameter is its only content.
 */
package com.belnezo.ecmall;

interface TypedMarker<TType> { }
