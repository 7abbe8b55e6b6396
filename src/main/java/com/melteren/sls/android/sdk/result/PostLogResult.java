/*
 * Result for a log post; carries only the base Result fields.
 */
package com.melteren.sls.android.sdk.result;

import com.melteren.sls.android.sdk.core.Result;

public class PostLogResult extends Result {
}
