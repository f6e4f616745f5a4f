/*
 * Pins the class boundaries of the velocity classifier singleton: a value exactly on a limit, 8 or
 * 10, falls in the upper class, while 7.99 and 9.99 stay in the lower one.
 */
package com.study.vascular.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VelocityClassifierTest {

    @Test
    public void limitsBelongToTheHigherClass() {
        VelocityClassifier classifier = VelocityClassifier.getInstance();
        assertEquals(1, classifier.classify(7.99f));
        assertEquals(2, classifier.classify(8f));
        assertEquals(2, classifier.classify(9.99f));
        assertEquals(3, classifier.classify(10f));
    }
}
