/*
 * An empty package-private type with no fields or behaviour.
 */
package com.cynelix.mobile.service.xmpp.core;

final class ConstructionToken {

	ConstructionToken() {

	}

}
