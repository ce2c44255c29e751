package com.io7m.jaffirm.core;

import java.util.function.LongFunction;
import java.util.function.LongPredicate;

/**
 * The type of contract conditions for long integers: a predicate paired with a describer.
 */

public interface ContractLongConditionType
{
  /**
   * @return A predicate that values of type {@code long} must satisfy
   */
  LongPredicate predicate();

  /**
   * @return A function that describes a value that fails the predicate
   */
  LongFunction<String> describer();
}
