package rs.core.task

typealias Task2 = Task
