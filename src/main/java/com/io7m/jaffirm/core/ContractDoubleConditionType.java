package com.io7m.jaffirm.core;

import java.util.function.DoubleFunction;
import java.util.function.DoublePredicate;

/**
 * The type of contract conditions for double precision values: a predicate paired with a describer.
 */

public interface ContractDoubleConditionType
{
  /**
   * @return A predicate that values of type {@code double} must satisfy
   */
  DoublePredicate predicate();

  /**
   * @return A function that describes a value that fails the predicate
   */
  DoubleFunction<String> describer();
}
