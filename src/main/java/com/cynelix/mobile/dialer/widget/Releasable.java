/*
 * A single release action, run by PreviewHandler on message 1.
 */
package com.cynelix.mobile.dialer.widget;

interface Releasable {

    void release();
}
