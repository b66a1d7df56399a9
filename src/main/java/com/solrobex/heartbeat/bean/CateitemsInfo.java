package com.solrobex.heartbeat.bean;

/**
 * An item of an interest category; nothing of it is read, so it carries no fields.
 */
public class CateitemsInfo {
}
