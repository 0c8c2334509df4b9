/*
 * Adds nothing to Twitter; a separate type with identical structure.
 */
package com.evlemex.festyvent.model;

import com.evlemex.festyvent.model.social.twitter.Twitter;

public class TwitterHashtag extends Twitter {

}
