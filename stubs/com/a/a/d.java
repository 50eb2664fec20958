// Stand-in for the old Facebook Android SDK's RequestListener under letter names: the answer to a
// request of class a.
package com.a.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface d {
    void a(String response);

    void a(IOException e);

    void a(FileNotFoundException e);

    void a(MalformedURLException e);

    void a(i e);
}
