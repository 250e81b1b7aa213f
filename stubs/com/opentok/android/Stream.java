// Stand-in for OpenTok's Stream (see Session.java): one published stream.
package com.opentok.android;

public class Stream {
}
