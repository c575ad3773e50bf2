/*
 * Lets one item type T take several binders or delegates through to; the returned endpoint must be
 * used.
 */
package com.drakeet.multitype

import androidx.annotation.CheckResult

interface OneToManyFlow<T> {

  @CheckResult
  fun to(vararg delegates: ItemViewBinder<T, *>): OneToManyEndpoint<T>

  @CheckResult
  fun to(vararg delegates: ItemViewDelegate<T, *>): OneToManyEndpoint<T>
}
