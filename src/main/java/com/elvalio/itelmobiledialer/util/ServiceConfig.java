package com.elvalio.itelmobiledialer.util;

public final class ServiceConfig { // GAP: service
}
