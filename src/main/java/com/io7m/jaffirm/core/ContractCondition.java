package com.io7m.jaffirm.core;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A contract condition.
 *
 * @param predicate A predicate that should be parameterized on {@code T}
 * @param describer A describer that should be parameterized on {@code T}
 * @param <T>       The type of values involved in the predicate
 */

public final class ContractCondition<T>
  implements ContractConditionType<T>
{
  /**
   * Both fields are final and never null in any instance. Every public path rejects null before
   * construction, so equals, hashCode and toString dereference them without checks.
   */
  private final Predicate<T> predicate;
  private final Function<T, String> describer;

  /**
   * Used by of(). Rejects a null predicate or describer with a NullPointerException naming the
   * missing attribute.
   */
  private ContractCondition(
    final Predicate<T> object_predicate,
    final Function<T, String> object_describer)
  {
    this.predicate = Objects.requireNonNull(object_predicate, "predicate");
    this.describer = Objects.requireNonNull(object_describer, "describer");
  }

  /**
   * Performs no null checks of its own. Every caller passes values already checked, either by
   * withPredicate/withDescriber or by the builder setters that must have run before build()
   * succeeds.
   */
  private ContractCondition(
    final ContractCondition<T> original,
    final Predicate<T> object_predicate,
    final Function<T, String> object_describer)
  {
    this.predicate = object_predicate;
    this.describer = object_describer;
  }

  /**
   * @return The value of the {@code predicate} attribute
   */
  @Override
  public Predicate<T> predicate()
  {
    return predicate;
  }

  /**
   * @return The value of the {@code describer} attribute
   */
  @Override
  public Function<T, String> describer()
  {
    return describer;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link
   * ContractConditionType#predicate() predicate} attribute. A shallow reference
   * equality check is used to prevent copying of the same value by returning
   * {@code this}.
   *
   * @param value A new value for predicate
   * @return A modified copy of the {@code this} object
   */
  public final ContractCondition<T> withPredicate(
    final Predicate<T> value)
  {
    // The identity check runs before the null check, so passing the current predicate returns this
    // without allocating. Null never matches because the field is never null, so it falls through
    // and throws in requireNonNull.
    if (this.predicate == value) {
      return this;
    }
    return new ContractCondition<T>(
      this,
      Objects.requireNonNull(value, "predicate"),
      this.describer);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link
   * ContractConditionType#describer() describer} attribute. A shallow reference
   * equality check is used to prevent copying of the same value by returning
   * {@code this}.
   *
   * @param value A new value for describer
   * @return A modified copy of the {@code this} object
   */
  public final ContractCondition<T> withDescriber(
    final Function<T, String> value)
  {
    // Same short-circuit as withPredicate: the current describer returns this, and null falls
    // through and throws.
    if (this.describer == value) {
      return this;
    }
    return new ContractCondition<T>(
      this,
      this.predicate,
      Objects.requireNonNull(value, "describer"));
  }

  /**
   * This instance is equal to all instances of {@code ContractCondition} that
   * have equal attribute values.
   *
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(
    final Object another)
  {
    if (this == another) {
      return true;
    }
    // The class is final, so this test is exact. A ContractConditionType implemented elsewhere is
    // never equal, even when it holds the same predicate and describer.
    return another instanceof ContractCondition
      && equalTo((ContractCondition<?>) another);
  }

  private boolean equalTo(
    final ContractCondition<?> another)
  {
    // Relies on the attributes' own equals. Lambdas and method references inherit Object.equals,
    // so two conditions built from separately created lambdas with identical bodies compare
    // unequal.
    return this.predicate.equals(another.predicate)
      && this.describer.equals(another.describer);
  }

  /**
   * Computes a hash code from attributes: {@code predicate}, {@code describer}.
   *
   * @return hashCode value
   */
  @Override
  public int hashCode()
  {
    // Each step computes h = h * 33 + attribute hash, wrapping on int overflow. With both
    // attribute hashes 0: 5381 * 33 = 177573, then 177573 * 33 = 5859909.
    var h = 5381;
    h += (h << 5) + this.predicate.hashCode();
    h += (h << 5) + this.describer.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ContractCondition} with attribute values.
   *
   * @return A string representation of the value
   */
  @Override
  public String toString()
  {
    return "ContractCondition"
      + "{"
      + "predicate=" + this.predicate
      + ", describer=" + this.describer
      + "}";
  }

  /**
   * Construct a new immutable {@code ContractCondition} instance.
   *
   * @param predicate The value for the {@code predicate} attribute
   * @param describer The value for the {@code describer} attribute
   * @param <T>       The type of values involved in the predicate
   * @return An immutable ContractCondition instance
   */
  public static <T> ContractCondition<T> of(
    final Predicate<T> predicate,
    final Function<T, String> describer)
  {
    return new ContractCondition<T>(predicate, describer);
  }

  /**
   * Creates an immutable copy of a {@link ContractConditionType} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   *
   * @param instance The instance to copy
   * @param <T>      The type of values involved in the predicate
   * @return A copied immutable ContractCondition instance
   */
  public static <T> ContractCondition<T> copyOf(
    final ContractConditionType<T> instance)
  {
    // Instances of this class are returned as they are, not copied. A null instance fails the
    // instanceof test and reaches from(), which throws NullPointerException.
    if (instance instanceof ContractCondition<?>) {
      return (ContractCondition<T>) instance;
    }
    return ContractCondition.<T>builder()
      .from(instance)
      .build();
  }

  /**
   * Creates a builder for {@link ContractCondition ContractCondition}.
   * <pre>
   * var builder = ContractCondition.&lt;T&gt;builder();
   * </pre>
   *
   * @param <T> The type of values involved in the predicate
   * @return A new ContractCondition builder
   */
  public static <T> ContractCondition.Builder<T> builder()
  {
    return new ContractCondition.Builder<T>();
  }

  /**
   * Builds instances of type {@link ContractCondition ContractCondition}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   *
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder<T>
  {
    /**
     * Each set bit in initBits marks an attribute not yet set. 0x3 means both are missing, and
     * build() succeeds only once initBits is 0.
     */
    private static final long INIT_BIT_PREDICATE = 0x1L;
    private static final long INIT_BIT_DESCRIBER = 0x2L;
    private long initBits = 0x3L;

    private Predicate<T> predicate;
    private Function<T, String> describer;

    private Builder()
    {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ContractConditionType} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     *
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ContractCondition.Builder<T> from(
      final ContractConditionType<T> instance)
    {
      Objects.requireNonNull(instance, "instance");
      // If the describer turns out null, the predicate is already stored, so the builder is left
      // partly filled when this throws.
      this.setPredicate(instance.predicate());
      this.setDescriber(instance.describer());
      return this;
    }

    /**
     * Initializes the value for the {@link ContractConditionType#predicate() predicate} attribute.
     *
     * @param predicate The value for predicate
     * @return {@code this} builder for use in a chained invocation
     */
    public final ContractCondition.Builder<T> setPredicate(
      final Predicate<T> predicate)
    {
      this.predicate = Objects.requireNonNull(predicate, "predicate");
      // Clears only the predicate bit. Setting the predicate again keeps the bit cleared and
      // replaces the value.
      this.initBits &= ~INIT_BIT_PREDICATE;
      return this;
    }

    /**
     * Initializes the value for the {@link ContractConditionType#describer() describer} attribute.
     *
     * @param describer The value for describer
     * @return {@code this} builder for use in a chained invocation
     */
    public final ContractCondition.Builder<T> setDescriber(
      final Function<T, String> describer)
    {
      this.describer = Objects.requireNonNull(describer, "describer");
      this.initBits &= ~INIT_BIT_DESCRIBER;
      return this;
    }

    /**
     * Builds a new {@link ContractCondition ContractCondition}.
     *
     * @return An immutable instance of ContractCondition
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ContractCondition<T> build()
    {
      // Example: calling only setPredicate leaves initBits at 0x2, and the message lists
      // [describer].
      if (this.initBits != 0) {
        throw new IllegalStateException(this.formatRequiredAttributesMessage());
      }
      // The builder is not reset, so calling build() again yields another instance with the same
      // values.
      return new ContractCondition<T>(
        null,
        this.predicate,
        this.describer);
    }

    private String formatRequiredAttributesMessage()
    {
      final var attributes = new ArrayList<String>();
      if ((this.initBits & INIT_BIT_PREDICATE) != 0) {
        attributes.add("predicate");
      }
      if ((this.initBits & INIT_BIT_DESCRIBER) != 0) {
        attributes.add("describer");
      }
      return "Cannot build ContractCondition, some of required attributes are not set " + attributes;
    }
  }
}
