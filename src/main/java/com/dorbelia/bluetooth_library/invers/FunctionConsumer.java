/*
 * Adapts a Kotlin Function1 to an RxJava Consumer: accept passes each item to the function, throws
 * if it returns null, and otherwise discards the result.
 */
package com.dorbelia.bluetooth_library.invers;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class FunctionConsumer implements Consumer {
   private final Function1 function;

   FunctionConsumer(Function1 function) {
      this.function = function;
   }

   @Override
   public final void accept(Object t) {
      Object result = this.function.invoke(t);
      Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
   }
}
