package com.io7m.jaffirm.core;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The type of contract conditions: a predicate paired with a describer.
 *
 * @param <T> The type of values involved in the predicate
 */

public interface ContractConditionType<T>
{
  /**
   * @return A predicate that values must satisfy
   */
  Predicate<T> predicate();

  /**
   * @return A function that describes a value that fails the predicate
   */
  Function<T, String> describer();
}
