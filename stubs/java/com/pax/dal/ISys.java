// Stand-in for the PAX DAL's ISys interface (a PAX terminal's system services). The app only
// declares a field of this type; no member is called, so it does nothing.
package com.pax.dal;

public interface ISys {
}
