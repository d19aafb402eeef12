// Stand-in for Twitter Kit's TwitterSession: a signed-in user's session. Serializable so that the
// composer intent can carry it.
package com.twitter.sdk.android.core;

import java.io.Serializable;

public class TwitterSession implements Serializable {
}
