/*
 * Integer codes for four kinds of rows in article comment lists.
 */
package com.obrovan.wireless.articleV2.comment

object ArticleCommentType {

    val WONDERFUL = 0

    val HEAD = 1

    val COMMENT = 2

    val FOOT = 3
}
