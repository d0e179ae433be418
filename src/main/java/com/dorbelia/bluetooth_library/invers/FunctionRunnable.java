/*
 * Adapts a Kotlin Function0 to a Runnable: run invokes the function, throws if it returns null,
 * and otherwise discards the result.
 */
package com.dorbelia.bluetooth_library.invers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class FunctionRunnable implements Runnable {
   private final Function0 function;

   FunctionRunnable(Function0 function) {
      this.function = function;
   }

   @Override
   public final void run() {
      Object result = this.function.invoke();
      Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
   }
}
