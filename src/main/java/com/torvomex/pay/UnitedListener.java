/*
 * init sets the listener up once, and then pay takes a carrier number and a price in cents.
 */
package com.torvomex.pay;

/**
 * The game's purchase entry: pay asks the carrier given by provider for a purchase.
 */
public interface UnitedListener {
    void init();

    void pay(int provider, int priceCent);
}
