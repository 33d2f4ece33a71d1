/*
 * Callback fired after HBPublicPageConfig has stored a successful configuration response.
 */
package com.zenmevio.app.operations;

public interface HBPublicPageConfigDelegate {

    void setOnPublicPageConfig();
}
