package com.io7m.jaffirm.core;

import java.util.function.IntFunction;
import java.util.function.IntPredicate;

/**
 * The type of contract conditions for integers: a predicate paired with a describer.
 */

public interface ContractIntConditionType
{
  /**
   * @return A predicate that values of type {@code int} must satisfy
   */
  IntPredicate predicate();

  /**
   * @return A function that describes a value that fails the predicate
   */
  IntFunction<String> describer();
}
