/*
 * Carries no data; RxBus subscribers that filter on this class receive each instance posted.
 */
package com.jalvetec.lib.bus

class CartChangeEvent
