package com.jalmelio.downloader;

parcelable FileEntity;
