// Stand-in for an ad service's ad listener type.
package com.facebook.ads;

public interface e {
}
