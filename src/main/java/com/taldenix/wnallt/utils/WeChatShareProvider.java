/*
 * Subclasses FileProvider unchanged, inheriting its sharing of files through content URIs.
 */
package com.taldenix.wnallt.utils;

import androidx.core.content.FileProvider;

public class WeChatShareProvider extends FileProvider {
}
