/*
 * Single-method callback that receives 16-bit sample buffers and returns an int.
 */
package com.jalvatra.pjsipwrapper;

public interface AudioSink {
    int consume(short[] buffer);
}
