// Stand-in for the PAX DAL's IDAL interface (the entry point to a PAX terminal's devices). The app
// only declares a field of this type and never obtains one, so there is no device here.
package com.pax.dal;

public interface IDAL {
}
