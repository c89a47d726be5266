/*
 * Wraps one private Int count, set once in the constructor, with no accessor.
 */
package com.lantavel.mfstudy.message

class CountHolder {
    private val count: Int

    constructor(count: Int) {
        this.count = count
    }
}
