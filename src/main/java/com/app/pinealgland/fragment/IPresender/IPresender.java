package com.app.pinealgland.fragment.IPresender;

/**
 * Marker for presenters (logic.BasePresender and the call presenter interfaces).
 */
public interface IPresender {
}
