/*
 * Adds no members; it is a named BaseView for screens that need only the shared UI hooks.
 */
package com.lantavel.mfstudy.callback

interface EmptyTipView : BaseView
