// Stand-in for the old Facebook Android SDK's DialogListener under letter names: the outcome of
// sign-in (f's authorize).
package com.a.a;

import android.os.Bundle;

public interface h {
    void a(Bundle values);

    void a(i error);

    void a(e error);

    void a();
}
