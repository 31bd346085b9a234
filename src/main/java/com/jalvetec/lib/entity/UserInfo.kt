/*
 * Declares an empty class with no properties or behaviour of its own.
 */
package com.jalvetec.lib.entity

class UserInfo
