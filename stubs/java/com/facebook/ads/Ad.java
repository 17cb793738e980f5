// Stand-in for the Meta Audience Network ad SDK: no ad ever fills, every load reports its failure.
package com.facebook.ads;

public interface Ad {
}
