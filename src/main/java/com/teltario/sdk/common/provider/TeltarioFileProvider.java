package com.teltario.sdk.common.provider;

import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;

/**
 * 对外提供的Provider
 */
@Keep
public class TeltarioFileProvider extends FileProvider {

}
