/*
 * A single no-argument action, used both as background work and as a completion callback.
 */
package com.belsavia.yourlifeyourvoice.model;

public interface IOperation
{
    void perform();
}
