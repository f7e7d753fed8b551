// Stand-in for the PAX DAL's IScannerHw interface (a PAX terminal's hardware scanner). The app only
// declares a field of this type; no member is called, so there is no scanner here.
package com.pax.dal;

public interface IScannerHw {
}
