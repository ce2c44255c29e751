/*
 * Exercises the four immutable condition classes that implement the condition interfaces for
 * objects, int, long and double values: creation through of, a builder, copyOf and the with
 * methods, then equality, hash codes and toString. Every test builds conditions from the shared
 * predicate and describer constants below, so equality checks can compare the very same function
 * objects. Null handling is checked through assertNullNamed, which demands that a rejected null be
 * reported by its attribute name. The tests hold no shared mutable state and can run in any order.
 */
package com.io7m.jaffirm.core;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.function.DoubleFunction;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;
import java.util.function.LongFunction;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tests of the four kinds of contract conditions.
 */

public final class ContractConditionsTest
{
  /**
   * Shared function objects. The tests rely on reusing these exact instances, since a second
   * lambda with the same body is a different object and makes conditions compare unequal.
   */
  private static final Predicate<String> NON_EMPTY = s -> !s.isEmpty();
  private static final Function<String, String> SAYS = s -> "bad '" + s + "'";
  private static final IntPredicate POSITIVE = x -> x > 0;
  private static final IntFunction<String> INT_SAYS = x -> "bad " + x;
  /**
   * With 4 the remainder is 0, so the predicate holds. With 3 it is 1, so it fails, which is the
   * pair testOf uses.
   */
  private static final LongPredicate EVEN = x -> x % 2L == 0L;
  private static final LongFunction<String> LONG_SAYS = x -> "bad " + x;
  /**
   * NaN and both infinities fail this predicate, so testOf can use NaN as the failing value.
   */
  private static final DoublePredicate FINITE = Double::isFinite;
  private static final DoubleFunction<String> DOUBLE_SAYS = x -> "bad " + x;

  /**
   * Checks both that a NullPointerException is thrown and that its message is exactly the
   * attribute name, such as "predicate". A bare null check or a different message fails the test.
   */
  private static void assertNullNamed(
    final String attribute,
    final Executable executable)
  {
    assertEquals(
      attribute,
      assertThrows(NullPointerException.class, executable).getMessage());
  }

  @Test
  public void testOf()
  {
    // The factory must hand back a condition whose predicate and describer act like the ones
    // given. SAYS on the empty string yields "bad ''".
    final var c = ContractCondition.of(NON_EMPTY, SAYS);
    assertTrue(c.predicate().test("x"));
    assertFalse(c.predicate().test(""));
    assertEquals("bad ''", c.describer().apply(""));

    final var ci = ContractIntCondition.of(POSITIVE, INT_SAYS);
    assertTrue(ci.predicate().test(1));
    assertFalse(ci.predicate().test(-1));
    assertEquals("bad -1", ci.describer().apply(-1));

    final var cl = ContractLongCondition.of(EVEN, LONG_SAYS);
    assertTrue(cl.predicate().test(4L));
    assertFalse(cl.predicate().test(3L));
    assertEquals("bad 3", cl.describer().apply(3L));

    final var cd = ContractDoubleCondition.of(FINITE, DOUBLE_SAYS);
    assertTrue(cd.predicate().test(1.5));
    assertFalse(cd.predicate().test(Double.NaN));
    // String concatenation renders Double.NaN as "NaN", so the describer gives "bad NaN".
    assertEquals("bad NaN", cd.describer().apply(Double.NaN));

    // Each null argument must be rejected with a message naming the attribute it was passed for,
    // in both positions and for all four kinds.
    assertNullNamed("predicate", () -> ContractCondition.of(null, SAYS));
    assertNullNamed("describer", () -> ContractCondition.of(NON_EMPTY, null));
    assertNullNamed("predicate", () -> ContractIntCondition.of(null, INT_SAYS));
    assertNullNamed("describer", () -> ContractIntCondition.of(POSITIVE, null));
    assertNullNamed("predicate", () -> ContractLongCondition.of(null, LONG_SAYS));
    assertNullNamed("describer", () -> ContractLongCondition.of(EVEN, null));
    assertNullNamed("predicate", () -> ContractDoubleCondition.of(null, DOUBLE_SAYS));
    assertNullNamed("describer", () -> ContractDoubleCondition.of(FINITE, null));
  }

  @Test
  public void testBuilder()
  {
    // A built condition must equal one from of with the same functions, so the builder and the
    // factory produce interchangeable values.
    assertEquals(
      ContractCondition.of(NON_EMPTY, SAYS),
      ContractCondition.<String>builder().setPredicate(NON_EMPTY).setDescriber(SAYS).build());
    assertEquals(
      ContractIntCondition.of(POSITIVE, INT_SAYS),
      ContractIntCondition.builder().setPredicate(POSITIVE).setDescriber(INT_SAYS).build());
    assertEquals(
      ContractLongCondition.of(EVEN, LONG_SAYS),
      ContractLongCondition.builder().setPredicate(EVEN).setDescriber(LONG_SAYS).build());
    assertEquals(
      ContractDoubleCondition.of(FINITE, DOUBLE_SAYS),
      ContractDoubleCondition.builder().setPredicate(FINITE).setDescriber(DOUBLE_SAYS).build());

    // Shared prefix of the builder's error text. The bracketed list that follows names only the
    // attributes left unset, predicate before describer when both are missing.
    final var unset = "some of required attributes are not set ";
    assertEquals(
      "Cannot build ContractCondition, " + unset + "[predicate, describer]",
      assertThrows(
        IllegalStateException.class,
        () -> ContractCondition.builder().build()).getMessage());
    // With only the predicate set, the list holds just the describer, so the builder must track
    // each attribute separately rather than fail with a fixed message.
    assertEquals(
      "Cannot build ContractIntCondition, " + unset + "[describer]",
      assertThrows(
        IllegalStateException.class,
        () -> ContractIntCondition.builder().setPredicate(POSITIVE).build()).getMessage());
    assertEquals(
      "Cannot build ContractLongCondition, " + unset + "[predicate]",
      assertThrows(
        IllegalStateException.class,
        () -> ContractLongCondition.builder().setDescriber(LONG_SAYS).build()).getMessage());
    assertEquals(
      "Cannot build ContractDoubleCondition, " + unset + "[predicate, describer]",
      assertThrows(
        IllegalStateException.class,
        () -> ContractDoubleCondition.builder().build()).getMessage());
  }

  @Test
  public void testCopyOf()
  {
    final var c = ContractCondition.of(NON_EMPTY, SAYS);
    final var ci = ContractIntCondition.of(POSITIVE, INT_SAYS);
    final var cl = ContractLongCondition.of(EVEN, LONG_SAYS);
    final var cd = ContractDoubleCondition.of(FINITE, DOUBLE_SAYS);
    // copyOf on an instance of the immutable class itself must return that same object rather than
    // a new one.
    assertSame(c, ContractCondition.copyOf(c));
    assertSame(ci, ContractIntCondition.copyOf(ci));
    assertSame(cl, ContractLongCondition.copyOf(cl));
    assertSame(cd, ContractDoubleCondition.copyOf(cd));

    // An anonymous implementation of the interface is not the immutable class, so copyOf has to
    // read its two functions into a new condition, which then equals the one made directly.
    assertEquals(c, ContractCondition.copyOf(new ContractConditionType<String>()
    {
      public Predicate<String> predicate()
      {
        return NON_EMPTY;
      }

      public Function<String, String> describer()
      {
        return SAYS;
      }
    }));
    assertEquals(ci, ContractIntCondition.copyOf(new ContractIntConditionType()
    {
      public IntPredicate predicate()
      {
        return POSITIVE;
      }

      public IntFunction<String> describer()
      {
        return INT_SAYS;
      }
    }));
    assertEquals(cl, ContractLongCondition.copyOf(new ContractLongConditionType()
    {
      public LongPredicate predicate()
      {
        return EVEN;
      }

      public LongFunction<String> describer()
      {
        return LONG_SAYS;
      }
    }));
    assertEquals(cd, ContractDoubleCondition.copyOf(new ContractDoubleConditionType()
    {
      public DoublePredicate predicate()
      {
        return FINITE;
      }

      public DoubleFunction<String> describer()
      {
        return DOUBLE_SAYS;
      }
    }));

    // Only the exception type is checked here. Unlike the other null tests, its message is not
    // compared.
    assertThrows(NullPointerException.class, () -> ContractCondition.copyOf(null));
    assertThrows(NullPointerException.class, () -> ContractIntCondition.copyOf(null));
    assertThrows(NullPointerException.class, () -> ContractLongCondition.copyOf(null));
    assertThrows(NullPointerException.class, () -> ContractDoubleCondition.copyOf(null));
  }

  @Test
  public void testWith()
  {
    final Predicate<String> other = String::isEmpty;
    final var c = ContractCondition.of(NON_EMPTY, SAYS);
    // Passing the function a condition already holds must return the same instance, so no new
    // object is made when nothing changes.
    assertSame(c, c.withPredicate(NON_EMPTY));
    assertSame(c, c.withDescriber(SAYS));
    // A different function yields a new condition equal to one built by of with that function and
    // the untouched other attribute.
    assertEquals(ContractCondition.of(other, SAYS), c.withPredicate(other));
    assertEquals(
      ContractCondition.of(NON_EMPTY, Function.identity()),
      c.withDescriber(Function.identity()));
    // The with methods reject null with the same attribute-named message as the factory.
    assertNullNamed("predicate", () -> c.withPredicate(null));
    assertNullNamed("describer", () -> c.withDescriber(null));

    final IntFunction<String> intOther = Integer::toString;
    final var ci = ContractIntCondition.of(POSITIVE, INT_SAYS);
    assertSame(ci, ci.withPredicate(POSITIVE));
    assertSame(ci, ci.withDescriber(INT_SAYS));
    assertEquals(ContractIntCondition.of(POSITIVE, intOther), ci.withDescriber(intOther));
    assertNullNamed("predicate", () -> ci.withPredicate(null));

    final LongPredicate longOther = x -> x < 0L;
    final var cl = ContractLongCondition.of(EVEN, LONG_SAYS);
    assertSame(cl, cl.withDescriber(LONG_SAYS));
    assertEquals(ContractLongCondition.of(longOther, LONG_SAYS), cl.withPredicate(longOther));
    assertNullNamed("describer", () -> cl.withDescriber(null));

    final DoublePredicate doubleOther = Double::isNaN;
    final var cd = ContractDoubleCondition.of(FINITE, DOUBLE_SAYS);
    assertSame(cd, cd.withPredicate(FINITE));
    assertEquals(
      ContractDoubleCondition.of(doubleOther, DOUBLE_SAYS),
      cd.withPredicate(doubleOther));
    assertNullNamed("predicate", () -> cd.withPredicate(null));
  }

  @Test
  public void testEqualsHashCodeToString()
  {
    final var ci = ContractIntCondition.of(POSITIVE, INT_SAYS);
    final var same = ContractIntCondition.of(POSITIVE, INT_SAYS);
    assertEquals(ci, same);
    assertEquals(ci.hashCode(), same.hashCode());
    // This lambda tests the same thing as POSITIVE but is another object, so the conditions
    // differ. Equality rests on the functions' own equals, not on what they compute.
    assertNotEquals(ci, ContractIntCondition.of(x -> x > 0, INT_SAYS));
    assertNotEquals(ci, ContractIntCondition.of(POSITIVE, x -> "bad " + x));
    // toString shows the class name and each function's own toString in braces, predicate first.
    assertEquals(
      "ContractIntCondition{predicate=" + POSITIVE + ", describer=" + INT_SAYS + "}",
      ci.toString());

    assertEquals(ContractCondition.of(NON_EMPTY, SAYS), ContractCondition.of(NON_EMPTY, SAYS));
    assertNotEquals(ContractCondition.of(NON_EMPTY, SAYS), ContractCondition.of(NON_EMPTY, s -> s));
    // Two separately made conditions over the same function objects must agree on hash code,
    // matching the equality shown just above.
    assertEquals(
      ContractLongCondition.of(EVEN, LONG_SAYS).hashCode(),
      ContractLongCondition.of(EVEN, LONG_SAYS).hashCode());
    assertNotEquals(
      ContractLongCondition.of(EVEN, LONG_SAYS),
      ContractLongCondition.of(x -> true, LONG_SAYS));
    assertEquals(
      ContractDoubleCondition.of(FINITE, DOUBLE_SAYS),
      ContractDoubleCondition.of(FINITE, DOUBLE_SAYS));
    assertNotEquals(
      ContractDoubleCondition.of(FINITE, DOUBLE_SAYS),
      ContractDoubleCondition.of(FINITE, x -> ""));
    assertEquals(
      "ContractCondition{predicate=" + NON_EMPTY + ", describer=" + SAYS + "}",
      ContractCondition.of(NON_EMPTY, SAYS).toString());
    assertEquals(
      "ContractLongCondition{predicate=" + EVEN + ", describer=" + LONG_SAYS + "}",
      ContractLongCondition.of(EVEN, LONG_SAYS).toString());
    assertEquals(
      "ContractDoubleCondition{predicate=" + FINITE + ", describer=" + DOUBLE_SAYS + "}",
      ContractDoubleCondition.of(FINITE, DOUBLE_SAYS).toString());
  }
}
