/*
 * Extends FileProvider with no added behaviour, so all its work is inherited.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyADN.gdtad;

import androidx.core.content.FileProvider;

public class GDTFileProvider extends FileProvider {
}
