package com.io7m.jaffirm.core;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;

/**
 * A contract condition for integers.
 *
 * @param predicate A predicate that should be parameterized on {@code int}
 * @param describer A describer that should be parameterized on {@code int}
 */

public final class ContractIntCondition
  implements ContractIntConditionType
{
  /**
   * Both fields are final and never null in any instance. Every public path rejects null before
   * construction, so equals, hashCode and toString dereference them without checks.
   */
  private final IntPredicate predicate;
  private final IntFunction<String> describer;

  /**
   * Used by of(). Rejects a null predicate or describer with a NullPointerException naming the
   * missing attribute.
   */
  private ContractIntCondition(
    final IntPredicate object_predicate,
    final IntFunction<String> object_describer)
  {
    this.predicate = Objects.requireNonNull(object_predicate, "predicate");
    this.describer = Objects.requireNonNull(object_describer, "describer");
  }

  /**
   * Performs no null checks of its own. Every caller passes values already checked, either by
   * withPredicate/withDescriber or by the builder setters that must have run before build()
   * succeeds.
   */
  private ContractIntCondition(
    final ContractIntCondition original,
    final IntPredicate object_predicate,
    final IntFunction<String> object_describer)
  {
    this.predicate = object_predicate;
    this.describer = object_describer;
  }

  /**
   * @return The value of the {@code predicate} attribute
   */
  @Override
  public IntPredicate predicate()
  {
    return predicate;
  }

  /**
   * @return The value of the {@code describer} attribute
   */
  @Override
  public IntFunction<String> describer()
  {
    return describer;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link
   * ContractIntConditionType#predicate() predicate} attribute. A shallow
   * reference equality check is used to prevent copying of the same value by
   * returning {@code this}.
   *
   * @param value A new value for predicate
   * @return A modified copy of the {@code this} object
   */
  public final ContractIntCondition withPredicate(
    final IntPredicate value)
  {
    // The identity check runs before the null check, so passing the current predicate returns this
    // without allocating. Null never matches because the field is never null, so it falls through
    // and throws in requireNonNull.
    if (this.predicate == value) {
      return this;
    }
    return new ContractIntCondition(
      this,
      Objects.requireNonNull(value, "predicate"),
      this.describer);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link
   * ContractIntConditionType#describer() describer} attribute. A shallow
   * reference equality check is used to prevent copying of the same value by
   * returning {@code this}.
   *
   * @param value A new value for describer
   * @return A modified copy of the {@code this} object
   */
  public final ContractIntCondition withDescriber(
    final IntFunction<String> value)
  {
    // Same short-circuit as withPredicate: the current describer returns this, and null falls
    // through and throws.
    if (this.describer == value) {
      return this;
    }
    return new ContractIntCondition(
      this,
      this.predicate,
      Objects.requireNonNull(value, "describer"));
  }

  /**
   * This instance is equal to all instances of {@code ContractIntCondition}
   * that have equal attribute values.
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
    // The class is final, so this test is exact. A ContractIntConditionType implemented elsewhere
    // is never equal, even when it holds the same predicate and describer.
    return another instanceof ContractIntCondition
      && equalTo((ContractIntCondition) another);
  }

  private boolean equalTo(
    final ContractIntCondition another)
  {
    // Relies on the attributes' own equals. Lambdas and method references inherit Object.equals,
    // so separately created lambdas with identical bodies compare unequal.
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
   * Prints the immutable value {@code ContractIntCondition} with attribute
   * values.
   *
   * @return A string representation of the value
   */
  @Override
  public String toString()
  {
    return "ContractIntCondition"
      + "{"
      + "predicate=" + this.predicate
      + ", describer=" + this.describer
      + "}";
  }

  /**
   * Construct a new immutable {@code ContractIntCondition} instance.
   *
   * @param predicate The value for the {@code predicate} attribute
   * @param describer The value for the {@code describer} attribute
   * @return An immutable ContractIntCondition instance
   */
  public static ContractIntCondition of(
    final IntPredicate predicate,
    final IntFunction<String> describer)
  {
    return new ContractIntCondition(predicate, describer);
  }

  /**
   * Creates an immutable copy of a {@link ContractIntConditionType} value. Uses
   * accessors to get values to initialize the new immutable instance. If an
   * instance is already immutable, it is returned as is.
   *
   * @param instance The instance to copy
   * @return A copied immutable ContractIntCondition instance
   */
  public static ContractIntCondition copyOf(
    final ContractIntConditionType instance)
  {
    // Instances of this class are returned as they are, not copied. A null instance fails the
    // instanceof test and reaches from(), which throws NullPointerException.
    if (instance instanceof ContractIntCondition) {
      return (ContractIntCondition) instance;
    }
    return ContractIntCondition.builder()
      .from(instance)
      .build();
  }

  /**
   * Creates a builder for {@link ContractIntCondition ContractIntCondition}.
   * <pre>
   * var builder = ContractIntCondition.builder();
   * </pre>
   *
   * @return A new ContractIntCondition builder
   */
  public static ContractIntCondition.Builder builder()
  {
    return new ContractIntCondition.Builder();
  }

  /**
   * Builds instances of type {@link ContractIntCondition ContractIntCondition}.
   * Initialize attributes and then invoke the {@link #build()} method to create
   * an immutable instance.
   *
   * <p><em>{@code Builder} is not thread-safe and generally should not be
   * stored in a field or collection, but instead used immediately to create
   * instances.</em>
   */
  public static final class Builder
  {
    /**
     * Each set bit in initBits marks an attribute not yet set. 0x3 means both are missing, and
     * build() succeeds only once initBits is 0.
     */
    private static final long INIT_BIT_PREDICATE = 0x1L;
    private static final long INIT_BIT_DESCRIBER = 0x2L;
    private long initBits = 0x3L;

    private IntPredicate predicate;
    private IntFunction<String> describer;

    private Builder()
    {
    }

    /**
     * Fill a builder with attribute values from the provided {@code
     * ContractIntConditionType} instance. Regular attribute values will be
     * replaced with those from the given instance. Absent optional values will
     * not replace present values.
     *
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ContractIntCondition.Builder from(
      final ContractIntConditionType instance)
    {
      Objects.requireNonNull(instance, "instance");
      // If the describer turns out null, the predicate is already stored, so the builder is left
      // partly filled when this throws.
      this.setPredicate(instance.predicate());
      this.setDescriber(instance.describer());
      return this;
    }

    /**
     * Initializes the value for the {@link ContractIntConditionType#predicate()
     * predicate} attribute.
     *
     * @param predicate The value for predicate
     * @return {@code this} builder for use in a chained invocation
     */
    public final ContractIntCondition.Builder setPredicate(
      final IntPredicate predicate)
    {
      this.predicate = Objects.requireNonNull(predicate, "predicate");
      // Clears only the predicate bit. Setting the predicate again keeps the bit cleared and
      // replaces the value.
      this.initBits &= ~INIT_BIT_PREDICATE;
      return this;
    }

    /**
     * Initializes the value for the {@link ContractIntConditionType#describer()
     * describer} attribute.
     *
     * @param describer The value for describer
     * @return {@code this} builder for use in a chained invocation
     */
    public final ContractIntCondition.Builder setDescriber(
      final IntFunction<String> describer)
    {
      this.describer = Objects.requireNonNull(describer, "describer");
      this.initBits &= ~INIT_BIT_DESCRIBER;
      return this;
    }

    /**
     * Builds a new {@link ContractIntCondition ContractIntCondition}.
     *
     * @return An immutable instance of ContractIntCondition
     * @throws java.lang.IllegalStateException if any required attributes are
     *                                         missing
     */
    public ContractIntCondition build()
    {
      // Example: calling only setPredicate leaves initBits at 0x2, and the message lists
      // [describer].
      if (this.initBits != 0) {
        throw new IllegalStateException(this.formatRequiredAttributesMessage());
      }
      // The builder is not reset, so calling build() again yields another instance with the same
      // values.
      return new ContractIntCondition(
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
      return "Cannot build ContractIntCondition, some of required attributes are not set "
        + attributes;
    }
  }
}
