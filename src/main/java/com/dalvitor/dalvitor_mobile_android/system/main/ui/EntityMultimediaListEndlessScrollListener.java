/*
 * Adds no members to EntityListEndlessScrollListener and stays abstract, giving multimedia lists
 * their own type.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

public abstract class EntityMultimediaListEndlessScrollListener extends EntityListEndlessScrollListener {
}
