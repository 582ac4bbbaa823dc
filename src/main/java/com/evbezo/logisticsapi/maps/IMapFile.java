package com.evbezo.logisticsapi.maps;

/**
 * Any kind of file available, downloaded or to download, that accurately describes
 * a map
 */
public interface IMapFile {
}
