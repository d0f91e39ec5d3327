/*
 * Stand-in for the permission helper library's result callback (obfuscated names, no registry
 * serves the library): one call when everything asked for is granted, one with the refused ones.
 */
package com.a.b;

import java.util.List;

public interface f {
    void a(int requestCode);

    void a(List<String> denied);
}
