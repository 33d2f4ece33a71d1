/*
 * Callback the menu config's context implements, called once branding and fonts are ready.
 */
package com.zenmevio.app.operations;

public interface HBBurgerMenuConfigDelegate {
    void setOnBurgerMenuConfig( );
}
