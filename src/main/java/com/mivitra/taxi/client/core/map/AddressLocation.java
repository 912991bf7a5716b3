package com.mivitra.taxi.client.core.map;

import java.io.Serializable;

/**
 * The "location" of a place's geometry.
 */
public class AddressLocation implements Serializable {
}
