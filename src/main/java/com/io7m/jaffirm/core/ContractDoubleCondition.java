package com.io7m.jaffirm.core;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.DoubleFunction;
import java.util.function.DoublePredicate;

/**
 * A contract condition for double precision.
 *
 * @param predicate A predicate that should be parameterized on {@code double}
 * @param describer A describer that should be parameterized on {@code double}
 */

public final class ContractDoubleCondition
  implements ContractDoubleConditionType
{
  /**
   * Both fields are final and never null in any instance. Every public path rejects null before
   * construction, so equals, hashCode and toString dereference them without checks.
   */
  private final DoublePredicate predicate;
  private final DoubleFunction<String> describer;

  /**
   * Used by of(). Rejects a null predicate or describer with a NullPointerException naming the
   * missing attribute.
   */
  private ContractDoubleCondition(
    final DoublePredicate object_predicate,
    final DoubleFunction<String> object_describer)
  {
    this.predicate = Objects.requireNonNull(object_predicate, "predicate");
    this.describer = Objects.requireNonNull(object_describer, "describer");
  }

  /**
   * Performs no null checks of its own. Every caller passes values already checked, either by
   * withPredicate/withDescriber or by the builder setters that must have run before build()
   * succeeds.
   */
  private ContractDoubleCondition(
    final ContractDoubleCondition original,
    final DoublePredicate object_predicate,
    final DoubleFunction<String> object_describer)
  {
    this.predicate = object_predicate;
    this.describer = object_describer;
  }

  /**
   * @return The value of the {@code predicate} attribute
   */
  @Override
  public DoublePredicate predicate()
  {
    return predicate;
  }

  /**
   * @return The value of the {@code describer} attribute
   */
  @Override
  public DoubleFunction<String> describer()
  {
    return describer;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link
   * ContractDoubleConditionType#predicate() predicate} attribute. A shallow
   * reference equality check is used to prevent copying of the same value by
   * returning {@code this}.
   *
   * @param value A new value for predicate
   * @return A modified copy of the {@code this} object
   */
  public final ContractDoubleCondition withPredicate(
    final DoublePredicate value)
  {
    // The identity check runs before the null check, so passing the current predicate returns this
    // without allocating. Null never matches because the field is never null, so it falls through
    // and throws in requireNonNull.
    if (this.predicate == value) {
      return this;
    }
    return new ContractDoubleCondition(
      this,
      Objects.requireNonNull(value, "predicate"),
      this.describer);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link
   * ContractDoubleConditionType#describer() describer} attribute. A shallow
   * reference equality check is used to prevent copying of the same value by
   * returning {@code this}.
   *
   * @param value A new value for describer
   * @return A modified copy of the {@code this} object
   */
  public final ContractDoubleCondition withDescriber(
    final DoubleFunction<String> value)
  {
    // Same short-circuit as withPredicate: the current describer returns this, and null falls
    // through and throws.
    if (this.describer == value) {
      return this;
    }
    return new ContractDoubleCondition(
      this,
      this.predicate,
      Objects.requireNonNull(value, "describer"));
  }

  /**
   * This instance is equal to all instances of {@code ContractDoubleCondition}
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
    // The class is final, so this test is exact. A ContractDoubleConditionType implemented
    // elsewhere is never equal, even when it holds the same predicate and describer.
    return another instanceof ContractDoubleCondition
      && equalTo((ContractDoubleCondition) another);
  }

  private boolean equalTo(
    final ContractDoubleCondition another)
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
   * Prints the immutable value {@code ContractDoubleCondition} with attribute
   * values.
   *
   * @return A string representation of the value
   */
  @Override
  public String toString()
  {
    return "ContractDoubleCondition"
      + "{"
      + "predicate=" + this.predicate
      + ", describer=" + this.describer
      + "}";
  }

  /**
   * Construct a new immutable {@code ContractDoubleCondition} instance.
   *
   * @param predicate The value for the {@code predicate} attribute
   * @param describer The value for the {@code describer} attribute
   * @return An immutable ContractDoubleCondition instance
   */
  public static ContractDoubleCondition of(
    final DoublePredicate predicate,
    final DoubleFunction<String> describer)
  {
    return new ContractDoubleCondition(predicate, describer);
  }

  /**
   * Creates an immutable copy of a {@link ContractDoubleConditionType} value.
   * Uses accessors to get values to initialize the new immutable instance. If
   * an instance is already immutable, it is returned as is.
   *
   * @param instance The instance to copy
   * @return A copied immutable ContractDoubleCondition instance
   */
  public static ContractDoubleCondition copyOf(
    final ContractDoubleConditionType instance)
  {
    // Instances of this class are returned as they are, not copied. A null instance fails the
    // instanceof test and reaches from(), which throws NullPointerException.
    if (instance instanceof ContractDoubleCondition) {
      return (ContractDoubleCondition) instance;
    }
    return ContractDoubleCondition.builder()
      .from(instance)
      .build();
  }

  /**
   * Creates a builder for {@link ContractDoubleCondition
   * ContractDoubleCondition}.
   * <pre>
   * var builder = ContractDoubleCondition.builder();
   * </pre>
   *
   * @return A new ContractDoubleCondition builder
   */
  public static ContractDoubleCondition.Builder builder()
  {
    return new ContractDoubleCondition.Builder();
  }

  /**
   * Builds instances of type {@link ContractDoubleCondition
   * ContractDoubleCondition}. Initialize attributes and then invoke the {@link
   * #build()} method to create an immutable instance.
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

    private DoublePredicate predicate;
    private DoubleFunction<String> describer;

    private Builder()
    {
    }

    /**
     * Fill a builder with attribute values from the provided {@code
     * ContractDoubleConditionType} instance. Regular attribute values will be
     * replaced with those from the given instance. Absent optional values will
     * not replace present values.
     *
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ContractDoubleCondition.Builder from(
      final ContractDoubleConditionType instance)
    {
      Objects.requireNonNull(instance, "instance");
      // If the describer turns out null, the predicate is already stored, so the builder is left
      // partly filled when this throws.
      this.setPredicate(instance.predicate());
      this.setDescriber(instance.describer());
      return this;
    }

    /**
     * Initializes the value for the {@link
     * ContractDoubleConditionType#predicate() predicate} attribute.
     *
     * @param predicate The value for predicate
     * @return {@code this} builder for use in a chained invocation
     */
    public final ContractDoubleCondition.Builder setPredicate(
      final DoublePredicate predicate)
    {
      this.predicate = Objects.requireNonNull(predicate, "predicate");
      // Clears only the predicate bit. Setting the predicate again keeps the bit cleared and
      // replaces the value.
      this.initBits &= ~INIT_BIT_PREDICATE;
      return this;
    }

    /**
     * Initializes the value for the {@link
     * ContractDoubleConditionType#describer() describer} attribute.
     *
     * @param describer The value for describer
     * @return {@code this} builder for use in a chained invocation
     */
    public final ContractDoubleCondition.Builder setDescriber(
      final DoubleFunction<String> describer)
    {
      this.describer = Objects.requireNonNull(describer, "describer");
      this.initBits &= ~INIT_BIT_DESCRIBER;
      return this;
    }

    /**
     * Builds a new {@link ContractDoubleCondition ContractDoubleCondition}.
     *
     * @return An immutable instance of ContractDoubleCondition
     * @throws java.lang.IllegalStateException if any required attributes are
     *                                         missing
     */
    public ContractDoubleCondition build()
    {
      // Example: calling only setPredicate leaves initBits at 0x2, and the message lists
      // [describer].
      if (this.initBits != 0) {
        throw new IllegalStateException(this.formatRequiredAttributesMessage());
      }
      // The builder is not reset, so calling build() again yields another instance with the same
      // values.
      return new ContractDoubleCondition(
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
      return "Cannot build ContractDoubleCondition, some of required attributes are not set "
        + attributes;
    }
  }
}
