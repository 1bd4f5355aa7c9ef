/*
 * Declares the two lookups for internal and external storage details, each returning a
 * DevMountInfo.DevInfo.
 */
package com.garsaria.dlna.util;

interface IDev {
    DevMountInfo.DevInfo getInternalInfo(); // 获取内置存储信息
    DevMountInfo.DevInfo getExternalInfo(); // 获取外置SD卡存储信息
}
