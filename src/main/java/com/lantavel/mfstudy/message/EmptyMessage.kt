/*
 * Declares a member-less class; its instances carry no data beyond their type.
 */
package com.lantavel.mfstudy.message

class EmptyMessage {
}
