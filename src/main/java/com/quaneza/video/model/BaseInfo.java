/*
 * Empty base type with no fields or methods; SelectTab extends it.
 */
package com.quaneza.video.model;

public class BaseInfo {
}
